// Stand-in for the Firebase SDK and its cloud: reads the seed file that fills the local Auth and
// Firestore stand-ins once per process. The path comes from the system property firebase.seed,
// by default stubs/firebase-seed.json under the working directory.
package com.google.firebase

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

internal object LocalSeed {
    val json: JsonObject by lazy {
        File(System.getProperty("firebase.seed", "stubs/firebase-seed.json")).reader().use {
            JsonParser.parseReader(it).asJsonObject
        }
    }
}
