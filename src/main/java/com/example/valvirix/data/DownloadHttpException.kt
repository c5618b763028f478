package com.example.valvirix.data

import java.io.IOException

/** The server answered a download request with a non-2xx HTTP [code]. */
class DownloadHttpException(val code: Int) : IOException("HTTP $code")
