/*
 * Pairs a description word's display name with its value.
 */
package com.rensavex.psimage.entity

class AiDescWordDataModel {
    var id: String = ""
     /**
      * 描述词名称
      */
     var keyName: String = ""

     /**
      * 描述词value
      */
     var keyValue: String = ""
}
