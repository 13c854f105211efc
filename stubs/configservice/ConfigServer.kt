// Stand-in for the configuration service: answers GET /config?key=K with {"id", "deploymentKey"}
// from a tab-separated file of key, id and deployment key lines, read at each request.
package configservice

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

object ConfigServer {

    fun start(port: Int, keys: File): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/config") { exchange ->
            val key = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().substringAfter("key="), "UTF-8")
            val row = keys.readLines().map { it.split('\t') }.firstOrNull { it.size == 3 && it[0] == key }
            if (row == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                val body = JSONObject().put("id", row[1]).put("deploymentKey", row[2]).toString().toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        start()
    }
}
