/*
 * Shared test setup: StubServer runs the node stub server once per JVM and calls it directly,
 * while AppTest points the app at it and drives screens by their visible text.
 */
package com.example.chatapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.net.ServerSocket
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stub server, started once on a free port with the shipped seed. */
object StubServer {
    val log: File = File.createTempFile("stub-server", ".log").apply { deleteOnExit() }

    /**
     * Lazy, so the first read starts the process; a free port is found by opening and closing a
     * ServerSocket, then passed to the server in PORT.
     */
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("node", "stubs/server.js", "stubs/seed.json")
            .apply { environment()["PORT"] = "$port" }
            .redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        // Polls the log every 50 ms until the server prints listening; if the process dies or 15 s
        // pass, check throws with the log as its message.
        while ("listening" !in log.readText()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { log.readText() }
            Thread.sleep(50)
        }
        "http://localhost:$port/"
    }

    /** Calls the server as another client would; answers "<status> <body>". */
    fun call(path: String, json: String? = null, token: String? = null): String {
        val request = Request.Builder().url(url + path).apply {
            // A body makes the request a POST, otherwise it is a GET; any status comes back inside
            // the returned string rather than as an exception.
            if (json != null) post(RequestBody.create(MediaType.parse("application/json"), json))
            if (token != null) header("Authorization", "Bearer $token")
        }.build()
        OkHttpClient().newCall(request).execute().use { return "${it.code()} ${it.body()!!.string()}" }
    }

    fun token(email: String, password: String): String =
        JSONObject(call("auth/login", """{"email":"$email","password":"$password"}""").substringAfter(' '))
            .getString("token")
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun pointAtStubServer() {
        // Set before any launch, because RetrofitClient reads the property whenever it builds a
        // client.
        System.setProperty("chatapp.server", StubServer.url)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /** From the start screen through LoginScreen's form. */
    fun logIn(email: String, password: String) {
        launch()
        click("Iniciar sesión")
        type("Email", email)
        type("Contraseña", password)
        // Same label as the start screen's button; here it is the form's submit button.
        click("Iniciar sesión")
    }
}
