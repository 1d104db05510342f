package net.ku.ku.util.speed

/**
 * System maintenance failure code.
 */
private const val MAINTAIN_CODE = 4014
