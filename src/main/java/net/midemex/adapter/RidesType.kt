/*
 * Which ride list an adapter shows; COMPLETED reveals ride values.
 */
package net.midemex.adapter

enum class RidesType { COMPLETED, RUNNING, SCHEDULED }
