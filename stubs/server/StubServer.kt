// Stand-in for the app's server: one-time codes, course details from data.json, offline activity totals.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import kotlin.random.Random

class StubServer(port: Int) {
    class Session(val code: String) {
        var wrongTries = 0
        var usedUp = false
    }

    val sessions = LinkedHashMap<Long, Session>()
    private val tokens = HashSet<String>()
    private val totals = HashMap<String, Pair<Int, Long>>()
    private val data = JsonParser.parseString(File(DIR, "data.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val file = File(DIR, path.removePrefix("/files/"))
            val (status, reply) = if (path.startsWith("/files/") && file.isFile) 200 to file.readBytes() else {
                val text = exchange.requestBody.reader().readText()
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                val (code, json) = route(path, exchange.requestHeaders.getFirst("Authorization"), body)
                code to Gson().toJson(json).toByteArray()
            }
            exchange.sendResponseHeaders(status, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(path: String, token: String?, body: JsonObject): Pair<Int, Any> = when {
        path == "/otp/generate" || path == "/otp/resend" -> generate(body)
        path == "/otp/verify" -> verify(body)
        path.startsWith("/courses/") -> data.getAsJsonObject("courses").get(path.removePrefix("/courses/"))
            ?.let { 200 to mapOf("data" to mapOf("course" to it)) } ?: error(404, "No such course")
        path == "/offline/activity" -> if (token in tokens) 200 to mapOf("data" to record(body)) else error(401, "Please log in")
        path == "/offline/activity/unauthenticated" -> 200 to JsonObject().also { record(body) }
        else -> error(404, "Not found")
    }

    private fun generate(body: JsonObject): Pair<Int, Any> {
        val target = (body.text("phone") ?: body.text("email"))?.takeIf { it.isNotBlank() }
            ?: return error(400, "A phone number or e-mail is required")
        val sessionId = Random.nextLong(1, Long.MAX_VALUE)
        val code = "%04d".format(Random.nextInt(10000))
        sessions[sessionId] = Session(code)
        // The stub only prints the code to standard output and sends no SMS, so tests read the
        // code from sessions instead.
        println("SMS to $target: your verification code is $code")
        return 200 to mapOf("sessionId" to sessionId)
    }

    private fun verify(body: JsonObject): Pair<Int, Any> {
        val session = sessions[body.get("sessionId").asLong]?.takeUnless { it.usedUp }
            ?: return error(406, "This code has expired, please request a new one")
        if (body.text("otp") == session.code) {
            session.usedUp = true
            val token = UUID.randomUUID().toString()
            tokens += token
            return 200 to mapOf("token" to token)
        }
        session.usedUp = ++session.wrongTries >= 3
        return if (session.usedUp) error(406, "Too many wrong codes, please request a new one") else error(400, "Incorrect code")
    }

    private fun record(body: JsonObject) = body.getAsJsonArray("offlineContents").map { it.asJsonObject }.map { content ->
        val id = content.get("contentId").asString
        val (views, duration) = totals.getOrDefault(id, 0 to 0L)
        val total = views + content.get("views").asInt to duration + content.get("duration").asLong
        totals[id] = total
        val limits = data.getAsJsonObject("contents").getAsJsonObject(id) ?: content
        val output = content.deepCopy()
        output.addProperty("viewCount", total.first)
        output.addProperty("duration", total.second)
        output.add("maxCount", limits.get("maxCount"))
        output.add("maxDuration", limits.get("maxDuration"))
        output.addProperty("toRemove", if (limits.get("maxCount").asInt in 1..total.first) 1 else 0)
        mapOf("outputData" to output)
    }

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun error(code: Int, message: String) = code to mapOf("code" to code, "message" to message)

    companion object {
        val DIR = File("stubs/server")
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8089
    StubServer(port).start()
    println("Stub server on http://localhost:$port/")
}
