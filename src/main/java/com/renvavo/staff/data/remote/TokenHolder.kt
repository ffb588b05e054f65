package com.renvavo.staff.data.remote

/** In-memory bearer token. */
object TokenHolder {
    /**
     * Volatile so a token written on one thread is seen by request threads.
     */
    @Volatile var token: String? = null
}
