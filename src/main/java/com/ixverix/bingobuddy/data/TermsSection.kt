package com.ixverix.bingobuddy.data

/** One headed section of the user-facing Terms of Use. */
data class TermsSection(val heading: String, val body: List<String>)
