// Stand-in for the shop's web services (the hosts shop.example, shop-api.example and store.example), which
// can't be reached here. It answers the app's GET calls under /web_services/ and the two picture paths from
// its own state: the users, orders and messages that the calls add, and the catalog in stubs/catalog.json.
// The app reaches it through the JVM's HTTP proxy setting (http.proxyHost / http.proxyPort); its URLs stay
// as they are. Run alone: see README.md.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class ShopBackend(catalogFile: File = File("stubs/catalog.json")) {

    class User(
        val id: String, var fName: String, var lName: String, var email: String,
        var phone: String, var address: String, var near: String, var password: String
    )

    class OrderItem(val name: String, val price: Int, val quantity: Int, val total: Int)
    class Order(val id: String, val userID: String, val date: String, val status: String, val items: List<OrderItem>)
    class Message(val fName: String, val lName: String, val phone: String, val email: String, val text: String)

    private val categories = JsonParser.parseString(catalogFile.readText()).asJsonObject.getAsJsonArray("categories")
    val users = ArrayList<User>()
    val orders = ArrayList<Order>()
    val messages = ArrayList<Message>()
    val passwordResets = ArrayList<String>()
    private val placeholder = ByteArrayOutputStream().also {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, 0x9E9E9E)
        ImageIO.write(image, "png", it)
    }.toByteArray()
    private lateinit var server: ServerSocket

    /** Listens on a free port of 127.0.0.1 and answers each connection on its own thread. */
    fun start(): Int {
        server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "shop-backend") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { socket.use { serve(it) } }
            }
        }
        return server.localPort
    }

    private fun serve(socket: Socket) {
        val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val requestLine = input.readLine() ?: return
        while (!input.readLine().isNullOrEmpty()) { }
        // Read leniently: a caller may send spaces, quotes and braces unencoded, so the target is all that
        // stands between the first space and the last one.
        val target = requestLine.substringAfter(' ').substringBeforeLast(' ')
        val path = target.replace(Regex("^[a-zA-Z]+://[^/]*"), "").substringBefore('?')
        val params = HashMap<String, String>()
        if ('?' in target) {
            for (pair in target.substringAfter('?').split('&')) {
                params[decode(pair.substringBefore('='))] = decode(pair.substringAfter('=', ""))
            }
        }
        val reply = when {
            path.startsWith("/imgs/category_images/") || path.startsWith("/product/") -> "image/png" to placeholder
            path.startsWith("/web_services/") -> synchronized(this) { answer(path.removePrefix("/web_services/"), params) }
                ?.let { "text/html; charset=UTF-8" to it.toByteArray() }
            else -> null
        }
        val status = if (reply == null) "404 Not Found" else "200 OK"
        val (type, body) = reply ?: ("text/plain" to status.toByteArray())
        val out = socket.getOutputStream()
        out.write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n"
            .toByteArray(Charsets.ISO_8859_1))
        out.write(body)
        out.flush()
    }

    /** Percent-decodes the %XX escapes that are there; everything else, '+' too, stays as sent. */
    private fun decode(value: String): String {
        val bytes = ByteArrayOutputStream()
        var i = 0
        while (i < value.length) {
            val hex = if (value[i] == '%' && i + 2 < value.length) value.substring(i + 1, i + 3).toIntOrNull(16) else null
            if (hex != null) { bytes.write(hex); i += 3 } else { bytes.write(value[i].toString().toByteArray()); i++ }
        }
        return bytes.toString(Charsets.UTF_8)
    }

    private fun answer(call: String, p: Map<String, String>): String? {
        fun arg(name: String) = p[name] ?: ""
        return when (call) {
            "user_login.php" -> {
                val user = users.find { it.email == arg("email") && it.password == arg("pass") }
                if (user == null) "[\"0\"]" else Gson().toJson(listOf("1", user.id, user.fName, user.lName,
                    user.email, user.phone, user.address, user.near))
            }
            "user_registration.php" ->
                if (arg("email").isEmpty() || users.any { it.email == arg("email") }) "0" else {
                    users.add(User((users.size + 1).toString(), arg("f_name"), arg("l_name"), arg("email"),
                        arg("mobile_num"), arg("address"), arg("near"), arg("password")))
                    "1"
                }
            "reset.php" -> if (users.any { it.email == arg("email") }) "1".also { passwordResets.add(arg("email")) } else "0"
            "update_user_detail2.php" -> {
                val user = users.find { it.id == arg("id") }
                if (user == null || arg("pass").isEmpty()) "0" else {
                    user.fName = arg("f_name"); user.lName = arg("l_name"); user.phone = arg("mobile_num")
                    user.email = arg("email"); user.password = arg("pass"); user.address = arg("address")
                    user.near = arg("nearest")
                    "1"
                }
            }
            "get_all_cat.php" -> JsonArray().also { all ->
                categories.forEach { c ->
                    all.add(JsonObject().apply { add("id", c.asJsonObject["id"]); add("title", c.asJsonObject["title"]) })
                }
            }.toString()
            "get_sub_cat_and_product_2.php" -> JsonObject().also { answer ->
                subCategoriesOf(arg("id")).forEachIndexed { k, sub ->
                    answer.add("${2 * k + 1}", JsonObject().apply { add("id", sub["id"]); add("title", sub["title"]) })
                    answer.add("${2 * k + 2}", JsonObject().also { products ->
                        sub.getAsJsonArray("products").forEachIndexed { j, product ->
                            val item = product.asJsonObject
                            products.add("${j + 1}", JsonObject().apply {
                                add("id", item["id"]); add("title", item["title"]); add("price", item["price"])
                                if (item.has("image")) add("0", item["image"])
                            })
                        }
                    })
                }
            }.toString()
            "get_products_brand.php" -> JsonObject().also { answer ->
                for (sub in subCategoriesOf(arg("id"))) {
                    answer.add(sub["id"].asString, JsonObject().also { brands ->
                        sub.getAsJsonArray("brands").forEachIndexed { b, brand ->
                            brands.add("${3 * b + 1}", brand.asJsonObject["id"])
                            brands.add("${3 * b + 2}", brand.asJsonObject["name"])
                            brands.add("${3 * b + 3}", sub["id"])
                        }
                    })
                }
            }.toString()
            "order_storing2.php" -> {
                val items = try {
                    JsonParser.parseString(arg("name")).asJsonArray.map {
                        val item = it.asJsonObject
                        OrderItem(item["itemName"].asString, item["itemPriice"].asInt,
                            item["quantiity"].asInt, item["totalItemPrice"].asInt)
                    }
                } catch (e: Exception) {
                    emptyList()
                }
                if (items.isEmpty() || arg("user").isEmpty()) "0" else {
                    val order = Order((101 + orders.size).toString(), arg("user"), LocalDate.now().toString(), "Pending", items)
                    orders.add(order)
                    order.id
                }
            }
            "show_orders.php" -> Gson().toJson(orders.filter { it.userID == arg("user_id") }
                .flatMap { listOf(it.userID, it.id, it.date, it.status) })
            "order_details.php" -> {
                val order = orders.find { it.id == arg("order_id") }
                if (order == null) "[]" else Gson().toJson(
                    order.items.flatMap { listOf(it.name, "${it.price}", "${it.quantity}", "${it.total}") } +
                        "${order.items.sumOf { it.total } + 100}"
                )
            }
            "message.php" -> if (arg("message").isBlank()) "0" else {
                messages.add(Message(arg("f_name"), arg("l_name"), arg("mobile_num"), arg("email"), arg("message")))
                "1"
            }
            else -> null
        }
    }

    private fun subCategoriesOf(categoryID: String): List<JsonObject> =
        categories.map { it.asJsonObject }.find { it["id"].asString == categoryID }
            ?.getAsJsonArray("subCategories")?.map { it.asJsonObject } ?: emptyList()
}

/** Starts the stand-in alone on a free port and prints it. */
fun main() {
    val port = ShopBackend().start()
    println("Shop backend stand-in listening on 127.0.0.1:$port")
    println("Point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port")
    Thread.currentThread().join()
}
