package localserver;

/** Routes of the replacement content server for the setup jobs. */
class SetupRoutes {

	static void register() {
	}
}
