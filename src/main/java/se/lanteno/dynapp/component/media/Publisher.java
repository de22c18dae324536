/*
 * Publishes application-scope events for one media request under a fixed base topic. Status
 * strings go to <base>/status and values to <base>/value.
 */
package se.lanteno.dynapp.component.media;

import se.lanteno.dynapp.event.Event;
import se.lanteno.dynapp.event.EventBus;
import se.lanteno.dynapp.event.Scope;

public class Publisher {

	private final EventBus eventBus;
	private final String baseTopic;

	public Publisher(final EventBus eventBus, final String baseTopic) {
		this.eventBus = eventBus;
		this.baseTopic = baseTopic;
	}
	
	public void publishStatus( final String status ) {
		eventBus.publish(
				new Event(Scope.APPLICATION, baseTopic + "/status", status, true)
		);
	}
	
	public void publishValue( final String value ) {
		eventBus.publish(
				new Event(Scope.APPLICATION, baseTopic + "/value", value, true)
		);
	}

}
