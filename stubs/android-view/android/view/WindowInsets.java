// Stand-in on the source path of the android/view compiler run only (see 001_com/pom.xml): it lets WindowInsets$Builder.java name WindowInsets.
package android.view; public final class WindowInsets {}
