/*
 * Plain holder for one bubble's amount text, type string and id.
 */
package com.chen.common.widget.custom.bubble

class Diamond {
    var diamond = ""
    var typeEnum = ""
    var id = ""
}
