package localserver;

/** Routes of the replacement content server for the start jobs. */
class StartRoutes {

	static void register() {
	}
}
