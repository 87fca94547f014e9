package lanrozo.app

/*
 * The image loader's proxy. Its values are never in the source: a run supplies them through the
 * system properties app.proxy.address ("host:port") and app.proxy.credentials ("user:password").
 * Empty means no proxy, and no proxy authentication.
 */

val PROXY_ADDRESS: String = System.getProperty("app.proxy.address", "").trim()
/**
 * Without a colon both parts hold the whole address: "host" gives an ip of "host" and a port of
 * "host".
 */
val PROXY_SRV_IP: String = PROXY_ADDRESS.substringBeforeLast(':')
val PROXY_PORT: String = PROXY_ADDRESS.substringAfterLast(':')

val PROXY_USERNAME_PW: String = System.getProperty("app.proxy.credentials", "")
val PROXY_USERNAME: String = PROXY_USERNAME_PW.substringBefore(':')
/**
 * Without a colon the whole value becomes the username and the password is empty.
 */
val PROXY_PASSWORD: String = PROXY_USERNAME_PW.substringAfter(':', "")
