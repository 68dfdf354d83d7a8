package localserver;

/** Routes of the replacement content server for the forum jobs. */
class ForumRoutes {

	static void register() {
	}
}
