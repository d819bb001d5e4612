/*
 * Starts an embedded Jetty server on loopback that sends every path through one Spring
 * DispatcherServlet, whose context comes from a classpath XML file. start builds and starts the
 * server, port reads the port it actually bound, and main joins them using the configured port,
 * then blocks.
 */
package com.bravero.webser.eventserver;

import com.bravero.webser.config.Configer;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Serves the event award and form endpoints (wired in event-server.xml) on 127.0.0.1:server.port.
 */
public class EventServer {

    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        DispatcherServlet dispatcher = new DispatcherServlet();
        dispatcher.setContextConfigLocation("classpath:event-server.xml");
        ServletHolder holder = new ServletHolder(dispatcher);
        // A non-negative init order makes Jetty create the servlet, and so load the Spring
        // context, inside server.start(), so context errors surface here rather than on the first
        // request.
        holder.setInitOrder(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(holder, "/");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static int port(Server server) {
        // The Server(InetSocketAddress) constructor made this first connector. After start it
        // gives the real port, for example the one chosen for start(0).
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(Configer.getValueString("server.port")));
        System.out.println("event server on http://127.0.0.1:" + port(server));
        // Keeps main alive until the server stops.
        server.join();
    }
}
