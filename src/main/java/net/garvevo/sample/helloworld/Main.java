package net.garvevo.sample.helloworld;

import java.io.IOException;

import net.garvevo.core.Actor;
import net.garvevo.core.Config;
import net.garvevo.core.Host;
import net.garvevo.core.actor.ActorGroupStats;
import net.garvevo.core.config.SimpleBuilder;
import net.garvevo.core.jug.NormalMessage;

public class Main {
	
    /**
     * Starts a host, greets a few names through the Greeter actor and closes the host, which
     * prints the final statistics. Ignores its arguments.
     */
    public static void main(String[] args) throws IOException {
    	Config config = new SimpleBuilder()
    			.registerActorsInPackage("net.garvevo.sample.helloworld")
    			.registerActorType("ActorGroupStats", ActorGroupStats.class)
    			.build();
    	Host host = config.getHost();
    	host.start();
    	host.send(new NormalMessage(config, config.createMessage().ask(config.createActorId("ActorGroupStats")).to(Actor.Builtin.Start)));
    	for (String name : new String[] { "World", "garvevo", "actors" }) {
    		host.send(new NormalMessage(config, config.createMessage().put("name", name)
    				.ask(config.createActorId("Greeter:greeter")).to(Greeter.Verbs.hello)));
    	}
    	host.waitForMessagesToFinish();
    	host.close();
    }
}
