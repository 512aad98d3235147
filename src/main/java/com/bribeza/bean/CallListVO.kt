/*
 * Fixes ListVO's element type to Call and adds no members of its own.
 */
package com.bribeza.bean

class CallListVO : ListVO<Call>()
