package localserver;

/** Routes of the replacement content server for the unit jobs. */
class UnitRoutes {

	static void register() {
	}
}
