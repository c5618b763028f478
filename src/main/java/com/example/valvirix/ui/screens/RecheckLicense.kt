package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session

/** Runs the server licence check through [Session]. */
internal suspend fun recheckLicense() = Session.checkLicense()
