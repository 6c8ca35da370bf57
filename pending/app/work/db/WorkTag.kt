/*
 * Links one tag string to the id of one work spec.
 */
package app.work.db

class WorkTag(val tag: String, val workSpecId: String)
