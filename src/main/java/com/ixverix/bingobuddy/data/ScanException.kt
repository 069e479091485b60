/*
 * Exception carrying a message plus two flags, backupOk and notFound, both false unless set.
 */
package com.ixverix.bingobuddy.data

class ScanException(message: String, val backupOk: Boolean = false, val notFound: Boolean = false) :
    Exception(message)
