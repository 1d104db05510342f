/*
 * Replacement for the old ASP.NET SignalR Java client fork the SDK used (microsoft.aspnet.signalr
 * .client2; not served): its connection states and callback types. The client itself is
 * hubs/HubConnection.
 */
package microsoft.aspnet.signalr.client2

enum class ConnectionState { Connecting, Connected, Reconnecting, Disconnected }

enum class LogLevel { Critical, Information, Verbose }

fun interface Logger {
    fun log(message: String, level: LogLevel)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

fun interface StateChangedCallback {
    fun stateChanged(oldState: ConnectionState, newState: ConnectionState)
}
