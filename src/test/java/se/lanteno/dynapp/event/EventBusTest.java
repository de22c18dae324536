/*
 * Checks how scene buses and the application bus they share route events. A SCENE event reaches
 * only the subscribers of the bus it was published on, and that bus remembers it through last. An
 * APPLICATION event published on one scene reaches the subscribers of both scenes. Subscribers may
 * add or remove themselves or others during a dispatch without breaking it, and the changes hold
 * for the events that follow.
 */
package se.lanteno.dynapp.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The buses as DynappApplication and each DynappActivity wire them: one application bus, a scene bus per screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * The named subscriptions use this topic, and the wildcard * subscriptions below receive it as
     * well.
     */
    private static final String TOPIC = "event:view/name/value";

    @Test
    public void aSceneEventReachesOnlyItsOwnSceneAndNoSubscriberAfterItUnsubscribed() {
        ApplicationEventBus application = new ApplicationEventBus();
        SceneEventBus one = new SceneEventBus(application);
        SceneEventBus two = new SceneEventBus(application);
        List<String> seen = new ArrayList<String>();
        EventSubscriber first = event -> seen.add("one:" + event.value);
        one.subscribe(first, TOPIC);
        two.subscribe(event -> seen.add("two:" + event.value), TOPIC);
        // A subscriber leaving while it is handed an event: the dispatch goes on, it is gone after.
        one.subscribe(new EventSubscriber() {
            @Override
            public void onEvent(Event event) {
                seen.add("once:" + event.value);
                one.unsubscribe(this);
            }
        }, "*");

        // Ada goes only to scene one, where first and the wildcard subscriber both get it.
        // one.last records it and two.last stays null. The wildcard subscriber then removes
        // itself.
        one.publish(new Event(Scope.SCENE, TOPIC, "Ada", true));
        assertEquals("Ada", one.last(TOPIC).value);
        assertNull(two.last(TOPIC));
        // An APPLICATION event from scene one reaches the subscribers of both scenes, yet
        // application.last stays null for it.
        one.publish(new Event(Scope.APPLICATION, TOPIC, "Bo", false));
        assertNull(application.last(TOPIC));
        one.unsubscribe(first);
        // Cy reaches no one: first was removed just before, and the wildcard subscriber removed
        // itself on Ada.
        one.publish(new Event(Scope.SCENE, TOPIC, "Cy", true));

        // Comparing sizes and then sets leaves open the order in which the two scenes receive Bo.
        List<String> expected = List.of("one:Ada", "once:Ada", "one:Bo", "two:Bo");
        assertEquals(expected.size(), seen.size());
        assertEquals(new java.util.HashSet<String>(expected), new java.util.HashSet<String>(seen));
    }

    @Test
    public void aSubscriberSubscribedAndUnsubscribedDuringADispatchGetsNoLaterEvent() {
        SceneEventBus scene = new SceneEventBus(new ApplicationEventBus());
        List<String> seen = new ArrayList<String>();
        EventSubscriber late = event -> seen.add("late:" + event.value);
        // On every event, this wildcard subscriber adds late and removes it again at once. So late
        // must get neither the event in progress nor the next one.
        scene.subscribe(new EventSubscriber() {
            @Override
            public void onEvent(Event event) {
                scene.subscribe(late, TOPIC);
                scene.unsubscribe(late);
            }
        }, "*");

        scene.publish(new Event(Scope.SCENE, TOPIC, "Ada", false));
        scene.publish(new Event(Scope.SCENE, TOPIC, "Cy", false));

        assertEquals(List.of(), seen);
    }
}
