/*
 * Lists the built-in command types and the string each one uses as its value.
 */
package app.commands

enum class CommandType(val value: String) {
    SEND_POSITION("send_position"),
    DOWNLOAD_MSGS("download_msgs"),
    REQUEST_LOG_FILE("request_log_file");
}
