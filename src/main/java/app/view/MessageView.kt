/*
 * Receives a title and content to show as a message.
 */
package app.view

interface MessageView {
    fun showMessage(title: String, content: String)
}
