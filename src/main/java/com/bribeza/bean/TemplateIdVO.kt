/*
 * Holds a single mutable template id string, which is empty until it is set.
 */
package com.bribeza.bean

class TemplateIdVO {
    var templateId = ""
}
