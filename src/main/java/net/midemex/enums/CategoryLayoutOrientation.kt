/*
 * Two layout orientations, vertical or horizontal, for showing categories.
 */
package net.midemex.enums

enum class CategoryLayoutOrientation {
    VERTICAL,
    HORIZONTAL
}
