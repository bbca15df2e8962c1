/*
 * An empty class with no fields or methods.
 */
package com.rensavex.psimage.loginAndVip.model

class UserEvent
