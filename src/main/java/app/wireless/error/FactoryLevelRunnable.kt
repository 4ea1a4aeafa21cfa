package app.wireless.error

/**
 * Shows the factory-level mismatch text in the error screen's error text.
 */
class FactoryLevelRunnable(
    private val fragment: SomethingWentWrongFragment,
    private val errorTextData: String
) : Runnable {

    override fun run() {
        fragment.errorText.text = errorTextData
    }
}
