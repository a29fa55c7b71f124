package eu.quanemex.server.context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Holds the thread pool that publishes the evidence, for as long as the webapp runs.
 */
public class WSServletContextListener implements ServletContextListener {

	private static ExecutorService threadpool;

	public void contextInitialized(ServletContextEvent event) {
		threadpool = Executors.newCachedThreadPool();
	}

	public void contextDestroyed(ServletContextEvent event) {
		threadpool.shutdown();
	}

	public static ExecutorService getThreadpool() { return threadpool; }
}
