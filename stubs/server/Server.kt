/*
 * Stand-in for the app's own server: a small working replacement on the JDK's HTTP server. Users,
 * goals, points, ranks, mining currencies and the latest version come from data.json beside this
 * file, the currency images from images/; the records the app posts are kept in memory. Every
 * answer is computed from that state, in the JSON shapes of the app's model classes.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Server(private val dir: File = File("stubs/server")) {
    class Record(val userId: String, val calories: Double, val footstep: Double, val createdAt: Long)

    private val gson = Gson()
    private val data = gson.fromJson(File(dir, "data.json").readText(), JsonObject::class.java)
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private var http: HttpServer? = null

    /** The posted records, oldest first. */
    val records: MutableList<Record> = java.util.Collections.synchronizedList(ArrayList())

    /** Starts on a free port of 127.0.0.1 and gives the base address. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() {
        http?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (path.startsWith("images/")) {
            val file = File(dir, path).takeIf { it.isFile && it.parentFile.name == "images" }
                ?: return reply(exchange, 404, message("No such image."))
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.write(file.readBytes())
            return
        }
        val body = exchange.requestBody.reader().readText()
        when (path) {
            "login" -> {
                val code = gson.fromJson(body, JsonObject::class.java)?.get("login_code")?.asString
                val user = users.firstOrNull { it["login_code"].asString == code }
                    ?: return reply(exchange, 400, message("Wrong login code."))
                val details = user.deepCopy()
                listOf("calories_goal", "footstep_goal", "points", "previous_rank").forEach { details.remove(it) }
                reply(exchange, 200, message("Logged in.", details))
            }
            "version" -> reply(exchange, 200, message("Latest version.", JsonObject().apply {
                addProperty("latestVersion", data["latestVersion"].asString)
            }))
            else -> {
                val token = exchange.requestHeaders.getFirst("access_token")
                val user = users.firstOrNull { it["access_token"].asString == token }
                    ?: return reply(exchange, 401, message("Unknown user, please log in again."))
                answer(exchange, path, user, body)
            }
        }
    }

    /** The calls that act for the logged-in user. */
    private fun answer(exchange: HttpExchange, path: String, user: JsonObject, body: String) {
        val id = user["_id"].asString
        val caloriesGoal = user["calories_goal"].asDouble
        when (path) {
            "points" -> reply(exchange, 200, message("Points.", JsonObject().apply {
                add("points", user["points"])
            }))
            "goal" -> reply(exchange, 200, message("Goal.", JsonObject().apply {
                addProperty("calories_goal", num(caloriesGoal))
                addProperty("footstep_goal", num(user["footstep_goal"].asDouble))
            }))
            "top-users" -> reply(exchange, 200, message("Top users.", JsonArray().apply {
                users.sortedByDescending { it["points"].asInt }.forEachIndexed { index, it ->
                    add(it.deepCopy().apply {
                        listOf("calories_goal", "footstep_goal", "points").forEach { key -> remove(key) }
                        addProperty("current_rank", (index + 1).toString())
                        addProperty("previous_rank", it["previous_rank"].asString)
                    })
                }
            }))
            "mining-currencies" -> reply(exchange, 200, message("Mining currencies.", data["currencies"]))
            "last-seven-days" -> {
                val from = dayStart(System.currentTimeMillis(), -6)
                val days = JsonArray()
                userRecords(id).filter { it.createdAt >= from }.groupBy { dayStart(it.createdAt) }.toSortedMap()
                    .forEach { (day, list) ->
                        val calories = list.sumOf { it.calories }
                        val footstep = list.sumOf { it.footstep }
                        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day)
                        days.add(JsonObject().apply {
                            addProperty("_id", "$id-$day")
                            addProperty("user_id", id)
                            addProperty("calories", num(calories))
                            addProperty("calories_goal", num(caloriesGoal))
                            addProperty("calories_progress", num(calories / caloriesGoal * 100))
                            addProperty("footstep", num(footstep))
                            addProperty("footstep_goal", num(user["footstep_goal"].asDouble))
                            addProperty("footstep_progress", num(footstep / user["footstep_goal"].asDouble * 100))
                            addProperty("created_at", day.toString())
                            addProperty("created_at_date", date)
                            addProperty("created_on", date)
                        })
                    }
                reply(exchange, 200, message("Last seven days.", days))
            }
            "weekly-data" -> {
                val weeks = JsonArray()
                userRecords(id).groupBy { weekStart(it.createdAt) }.toSortedMap().values.forEach { list ->
                    val calories = list.sumOf { it.calories }
                    weeks.add(JsonObject().apply {
                        addProperty("total_calories", num(calories))
                        addProperty("total_calories_progress", calories / (7 * caloriesGoal) * 100)
                    })
                }
                reply(exchange, 200, message("Weekly data.", weeks))
            }
            "add-record" -> {
                val posted = try {
                    gson.fromJson(body, JsonObject::class.java).getAsJsonArray("records").map {
                        val record = it.asJsonObject
                        Record(id, record["calories"].asString.toDouble(), record["footstep"].asString.toDouble(),
                            record["created_at"].asString.toLong())
                    }
                } catch (e: Exception) {
                    return reply(exchange, 400, message("Records need calories, footstep and created_at."))
                }
                records.addAll(posted)
                reply(exchange, 200, message("Record added."))
            }
            else -> reply(exchange, 404, message("Not found."))
        }
    }

    private fun userRecords(id: String) = synchronized(records) { records.filter { it.userId == id } }

    private fun dayStart(time: Long, addDays: Int = 0): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, addDays)
        timeInMillis
    }

    /** Weeks start on Monday. */
    private fun weekStart(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = dayStart(time)
        add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
        timeInMillis
    }

    /** Whole numbers without decimals, others with up to two. */
    private fun num(value: Double): String =
        if (value == Math.floor(value)) value.toLong().toString() else "%.2f".format(Locale.ENGLISH, value).trimEnd('0')

    private fun message(text: String, response: com.google.gson.JsonElement? = null) = JsonObject().apply {
        addProperty("message", text)
        if (response != null) add("response", response)
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = gson.toJson(json).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
