/*
 * Deployment sites; AccountInfo parcels them by name, and isSpRoom tests for Alpha.
 */
package net.ku.sm.data

/**
 * 專案站台
 */
enum class ProjectSite {
    Alpha, Uat, Product
}
