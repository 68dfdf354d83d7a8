package localserver;

/** Routes of the replacement content server for the policy jobs. */
class PolicyRoutes {

	static void register() {
	}
}
