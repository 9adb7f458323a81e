package com.valratec.sattakingresult.managers

import android.content.Context

/**
 * Handed to every presenter; the presenters keep it but call nothing on it yet.
 */
class DataManager(val context: Context)
