package host

/**
 * A host activity of the tutorial player; its tutorials controller is closed when the player
 * fragment is destroyed.
 */
interface TutorialsHost {
    val tutorialsController: AutoCloseable?
}
