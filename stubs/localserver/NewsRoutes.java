package localserver;

/** Routes of the replacement content server for the news jobs. */
class NewsRoutes {

	static void register() {
	}
}
