/*
 * Another empty class, carrying nothing beyond its type.
 */
package com.rensavex.psimage.loginAndVip.model

class UserRefreshEvent
