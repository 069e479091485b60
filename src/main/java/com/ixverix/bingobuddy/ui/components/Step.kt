/*
 * Declares five fixed steps as an enum visible only within this module.
 */
package com.ixverix.bingobuddy.ui.components

internal enum class Step { Offer, Downloading, Permission, Install, Failed }
