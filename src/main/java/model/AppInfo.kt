package model

/**
 * The app that uses the message client; its name and version are sent as the user agent.
 */
class AppInfo(val name: String, val version: String)
