package net.ku.ku

/**
 * 使用"AppGlideModule" 来配置您的应用程序或者库
 * You have access to a GlideBuilder and Glide registry.
 */
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {

}
