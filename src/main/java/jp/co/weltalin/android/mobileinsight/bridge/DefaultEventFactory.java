/*
 * Turns event data arriving from the bridge into typed MIDefaultEvent objects. create checks that
 * the data has a name registered in the static name-to-factory table. It then builds a fresh
 * instance of the matching nested factory by reflection, lets it copy the fields its event type
 * uses, and adds any custom parameters on top. Each factory copies a field only when it is
 * present; null, or -1 for some numeric fields, means absent, so unset fields keep the event's own
 * defaults. Unknown names, reflection failures and factories that decline the data all end in a
 * null result rather than a caught exception.
 */
package jp.co.weltalin.android.mobileinsight.bridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIAddCartEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIAddFavoriteEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICheckOutEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent1;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent2;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent3;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDeepLinkEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEndLevelEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIInviteEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MILoginEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPaymentInfoEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIReservationEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIReviewEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIShareEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISignUpEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIStartLevelEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MITutorialEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewBasketEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewListingEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewProductEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Holds only static members and nested factories, so callers use create and need no instance.
 */
public class DefaultEventFactory {
    /** Builds one kind of default event from bridge event data. */
    interface EventFactory {
        /**
         * Implementations may return null when the data is too incomplete for their event type, as
         * the purchase and reservation factories do; create passes that null through unchanged.
         */
        MIDefaultEvent<? extends MIDefaultEvent> toEvent(EventData eventData);
    }

    /**
     * Read-only table from bridge event name to factory class, filled once in the static block.
     * Every class stored here must have a no-argument constructor that getDeclaredConstructor can
     * find, because create instantiates factories reflectively; the nested public static factories
     * below get an implicit one.
     */
    private static final Map<String, Class<? extends EventFactory>> eventClasses;

    static {
        // Names are matched exactly and case-sensitively by HashMap lookup, so "Purchase" or
        // "add-cart" would not match any entry.
        Map<String, Class<? extends EventFactory>> map = new HashMap<>();
        map.put("view_listing", ViewListingEventFactory.class);
        map.put("view_product", ViewProductEventFactory.class);
        map.put("add_cart", AddCartEventFactory.class);
        map.put("view_basket", ViewBasketEventFactory.class);
        map.put("check_out", CheckOutEventFactory.class);
        map.put("purchase", PurchaseEventFactory.class);
        map.put("payment_info", PaymentInfoEventFactory.class);
        map.put("add_favorite", AddFavoriteEventFactory.class);
        map.put("search", SearchEventFactory.class);
        map.put("share", ShareEventFactory.class);
        map.put("review", ReviewEventFactory.class);
        map.put("sign_up", SignUpEventFactory.class);
        map.put("login", LoginEventFactory.class);
        map.put("invite", InviteEventFactory.class);
        map.put("start_level", StartLevelEventFactory.class);
        map.put("end_level", EndLevelEventFactory.class);
        map.put("tutorial", TutorialEventFactory.class);
        map.put("deeplink", DeepLinkEventFactory.class);
        map.put("custom1", CustomEvent1Factory.class);
        map.put("custom2", CustomEvent2Factory.class);
        map.put("custom3", CustomEvent3Factory.class);
        map.put("reservation", ReservationEventFactory.class);

        // Wrapping the filled map makes later put calls throw, so the 22 registered names stay
        // fixed for the life of the class; a new event kind needs both a factory class and an
        // entry here.
        eventClasses = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the built event, or null when the name is missing or unregistered, reflection fails,
     * or the chosen factory returns null. The argument must not be null, since isValidEvent calls
     * hasName on it outside any null check. Runtime exceptions thrown inside toEvent are not among
     * the caught types and reach the caller.
     */
    public static MIDefaultEvent<? extends MIDefaultEvent> create(final EventData data) {
        try {
            if (!isValidEvent(data)) {
                return null;
            }

            // This lookup repeats the one in isValidEvent; the null check below is a second guard
            // against a name with no entry.
            Class<? extends EventFactory> clazz = eventClasses.get(data.getEventName());
            if (clazz == null) {
                return null;
            }
            // A new factory is built on each call; the factories keep no fields, so nothing
            // carries over between events.
            Constructor<? extends EventFactory> constructor = clazz.getDeclaredConstructor();
            EventFactory obj = constructor.newInstance();

            // Custom parameters are applied after the typed fields so they add to the event the
            // factory produced; a null event from the factory comes back as null.
            return setCustomParams(obj.toEvent(data), data);
        } catch (InstantiationException e) {
            Logger.logException("Error occurred at MIDefaultEventCreate.", e);
        } catch (IllegalAccessException e) {
            Logger.logException("Error occurred at MIDefaultEventCreate.", e);
        } catch (NoSuchMethodException e) {
            Logger.logException("Error occurred at MIDefaultEventCreate.", e);
        } catch (InvocationTargetException e) {
            Logger.logException("Error occurred at MIDefaultEventCreate.", e);
        }
        return null;
    }

    /**
     * Copies each custom parameter whose value is a String or a List onto the event and returns
     * that same event. Values of any other type, such as numbers or nested objects, are skipped
     * without a log, and the List cast does not check element types. For
     * {"a":"x","b":["p","q"],"c":5}, a is set as a string, b as a list and c is dropped.
     */
    private static MIDefaultEvent<? extends MIDefaultEvent> setCustomParams(
            MIDefaultEvent<? extends MIDefaultEvent> event,
            EventData data
    ) {
        Map<String, Object> customParams = data.getCustomParam();
        // Either side missing means there is nothing to copy or nowhere to copy it, so the event
        // is returned as it came in.
        if (customParams != null && event != null) {
            for (String key : customParams.keySet()) {
                if (customParams.get(key) instanceof String) {
                    event.setCustomParam(key, (String) customParams.get(key));
                } else if (customParams.get(key) instanceof List) {
                    event.setCustomParam(key, (List<String>) customParams.get(key));
                }
            }
        }

        return event;
    }

    /**
     * Fails, with a log line, when the data has no name or when the name is not a key of
     * eventClasses; only on true does create go on to look up and build a factory.
     */
    private static boolean isValidEvent(final EventData eventData) {
        if (!eventData.hasName()) {
            Logger.logMessage("JSON does not have a event name parameter.");
            return false;
        }

        String eventName = eventData.getEventName();
        if (!eventClasses.containsKey(eventName)) {
            Logger.logMessage("JSON have a invalid event name.");
            return false;
        }

        return true;
    }

    /**
     * Copies the new-customer flag, in and out dates, currency and items onto a new listing event,
     * each only when non-null; with none present the event is returned with its defaults. Items
     * are handed over as one list through a single addItem call.
     */
    public static class ViewListingEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIViewListingEvent event = new MIViewListingEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Same five optional fields and null handling as the listing factory, built into a
     * product-view event.
     */
    public static class ViewProductEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIViewProductEvent event = new MIViewProductEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Same five optional fields as the listing factory, applied to a cart-add event.
     */
    public static class AddCartEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIAddCartEvent event = new MIAddCartEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Same pattern for the basket-view event: each of the five fields is copied only when
     * non-null.
     */
    public static class ViewBasketEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIViewBasketEvent event = new MIViewBasketEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Same five optional fields for the check-out event; a data object with none of them still
     * yields an event rather than null.
     */
    public static class CheckOutEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MICheckOutEvent event = new MICheckOutEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Unlike the factories above, passes currency and items to the event constructor, then copies
     * the new-customer flag and dates when non-null.
     */
    public static class PurchaseEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            // Returns null only when both are missing; if just one is present, the other goes to
            // the constructor as null. For currency "JPY" with no items, an event is still built,
            // with null items.
            if (eventData.getCurrency() == null && eventData.getItems() == null) {
                return null;
            }
            MIPurchaseEvent event = new MIPurchaseEvent(eventData.getCurrency(), eventData.getItems());
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }

            return event;
        }
    }

    /**
     * Same five optional fields for the payment-info event.
     */
    public static class PaymentInfoEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIPaymentInfoEvent event = new MIPaymentInfoEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Same five optional fields for the favorite-add event.
     */
    public static class AddFavoriteEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIAddFavoriteEvent event = new MIAddFavoriteEvent();
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }
            if (eventData.getCurrency() != null) {
                event.setCurrency(eventData.getCurrency());
            }
            if (eventData.getItems() != null) {
                event.addItem(eventData.getItems());
            }

            return event;
        }
    }

    /**
     * Copies only the query; every other field in the data is ignored for this event.
     */
    public static class SearchEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MISearchEvent event = new MISearchEvent();
            if (eventData.getQuery() != null) {
                event.setQuery(eventData.getQuery());
            }

            return event;
        }
    }

    /**
     * Copies method, content name and content type when non-null, and the content ID unless it is
     * -1.
     */
    public static class ShareEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIShareEvent event = new MIShareEvent();
            if (eventData.getMethod() != null) {
                event.setMethod(eventData.getMethod());
            }
            // The numeric content ID uses -1 as its absent marker, so an ID of -1 is never set;
            // the review and tutorial factories instead read getContentIdValue with a null check.
            if (eventData.getContentID() != -1) {
                event.setContentId(eventData.getContentID());
            }
            if (eventData.getContentName() != null) {
                event.setContentName(eventData.getContentName());
            }
            if (eventData.getContentType() != null) {
                event.setContentType(eventData.getContentType());
            }

            return event;
        }
    }

    /**
     * Copies the rate unless it is -1, and the content ID value, name and type when non-null.
     */
    public static class ReviewEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIReviewEvent event = new MIReviewEvent();
            if (eventData.getRate() != -1) {
                event.setRate(eventData.getRate());
            }
            if (eventData.getContentIdValue() != null) {
                event.setContentId(eventData.getContentIdValue());
            }
            if (eventData.getContentName() != null) {
                event.setContentName(eventData.getContentName());
            }
            if (eventData.getContentType() != null) {
                event.setContentType(eventData.getContentType());
            }

            return event;
        }
    }

    /**
     * Copies sign-up method, status and success flag, each only when non-null.
     */
    public static class SignUpEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MISignUpEvent event = new MISignUpEvent();
            if (eventData.getMethod() != null) {
                event.setMethod(eventData.getMethod());
            }
            if (eventData.getStatus() != null) {
                event.setStatus(eventData.getStatus());
            }
            if (eventData.getIsSuccess() != null) {
                event.setSuccess(eventData.getIsSuccess());
            }

            return event;
        }
    }

    /**
     * Same three fields and checks as the sign-up factory, built into a login event.
     */
    public static class LoginEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MILoginEvent event = new MILoginEvent();
            if (eventData.getMethod() != null) {
                event.setMethod(eventData.getMethod());
            }
            if (eventData.getStatus() != null) {
                event.setStatus(eventData.getStatus());
            }
            if (eventData.getIsSuccess() != null) {
                event.setSuccess(eventData.getIsSuccess());
            }

            return event;
        }
    }

    /**
     * Copies only the invite method; all other fields in the data are ignored.
     */
    public static class InviteEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIInviteEvent event = new MIInviteEvent();
            if (eventData.getMethod() != null) {
                event.setMethod(eventData.getMethod());
            }

            return event;
        }
    }

    /**
     * Copies the event value when non-null and passes the level to setUiLevel unless it is -1, so
     * a level of -1 is never set.
     */
    public static class StartLevelEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIStartLevelEvent event = new MIStartLevelEvent();
            if (eventData.getEvent() != null) {
                event.setEvent(eventData.getEvent());
            }
            if (eventData.getLevel() != -1) {
                event.setUiLevel(eventData.getLevel());
            }

            return event;
        }
    }

    /**
     * Copies the event value and success flag when non-null, and passes the achievement to
     * setUiAchievement unless it is -1.
     */
    public static class EndLevelEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIEndLevelEvent event = new MIEndLevelEvent();
            if (eventData.getEvent() != null) {
                event.setEvent(eventData.getEvent());
            }
            if (eventData.getIsSuccess() != null) {
                event.setSuccess(eventData.getIsSuccess());
            }
            if (eventData.getAchievement() != -1) {
                event.setUiAchievement(eventData.getAchievement());
            }

            return event;
        }
    }

    /**
     * Copies the success flag and the content ID value, each only when non-null.
     */
    public static class TutorialEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MITutorialEvent event = new MITutorialEvent();
            if (eventData.getIsSuccess() != null) {
                event.setSuccess(eventData.getIsSuccess());
            }
            if (eventData.getContentIdValue() != null) {
                event.setContentId(eventData.getContentIdValue());
            }

            return event;
        }
    }

    /**
     * Sets only the deep link; with none present an event without a deep link is still returned
     * rather than null.
     */
    public static class DeepLinkEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MIDeepLinkEvent event = new MIDeepLinkEvent();
            if (eventData.getDeepLinkURL() != null) {
                event.setDeepLinkUri(eventData.getDeepLinkURL());
            }

            return event;
        }
    }

    /**
     * Maps the first four custom values onto key1 to key4 in order. For ["a", null, "c"], key1 is
     * "a", key2 stays unset, key3 is "c" and key4 stays unset; a fifth value or more is ignored,
     * and a null list yields an event with no keys set.
     */
    public static class CustomEvent1Factory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MICustomEvent1 event = new MICustomEvent1();
            List<String> customValues = eventData.getCustomValues();
            if (customValues != null) {
                // A non-null list is read at indexes 0 to 3; missing indexes and null entries
                // leave their keys unset.
                if (customValues.size() > 0 && customValues.get(0) != null) {
                    event.setKey1(customValues.get(0));
                }
                if (customValues.size() > 1 && customValues.get(1) != null) {
                    event.setKey2(customValues.get(1));
                }
                if (customValues.size() > 2 && customValues.get(2) != null) {
                    event.setKey3(customValues.get(2));
                }
                if (customValues.size() > 3 && customValues.get(3) != null) {
                    event.setKey4(customValues.get(3));
                }
            }

            return event;
        }
    }

    /**
     * Same positional mapping of up to four custom values as CustomEvent1Factory, into the second
     * custom event type.
     */
    public static class CustomEvent2Factory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MICustomEvent2 event = new MICustomEvent2();
            List<String> customValues = eventData.getCustomValues();
            if (customValues != null) {
                if (customValues.size() > 0 && customValues.get(0) != null) {
                    event.setKey1(customValues.get(0));
                }
                if (customValues.size() > 1 && customValues.get(1) != null) {
                    event.setKey2(customValues.get(1));
                }
                if (customValues.size() > 2 && customValues.get(2) != null) {
                    event.setKey3(customValues.get(2));
                }
                if (customValues.size() > 3 && customValues.get(3) != null) {
                    event.setKey4(customValues.get(3));
                }
            }

            return event;
        }
    }

    /**
     * Same positional mapping again, into the third custom event type.
     */
    public static class CustomEvent3Factory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            MICustomEvent3 event = new MICustomEvent3();
            List<String> customValues = eventData.getCustomValues();
            if (customValues != null) {
                if (customValues.size() > 0 && customValues.get(0) != null) {
                    event.setKey1(customValues.get(0));
                }
                if (customValues.size() > 1 && customValues.get(1) != null) {
                    event.setKey2(customValues.get(1));
                }
                if (customValues.size() > 2 && customValues.get(2) != null) {
                    event.setKey3(customValues.get(2));
                }
                if (customValues.size() > 3 && customValues.get(3) != null) {
                    event.setKey4(customValues.get(3));
                }
            }

            return event;
        }
    }

    /**
     * Builds a reservation event like the purchase factory, with the same both-missing null rule,
     * and also copies the order ID through setId when non-null.
     */
    public static class ReservationEventFactory implements EventFactory {
        @Override
        public MIDefaultEvent<? extends MIDefaultEvent> toEvent(final EventData eventData) {
            // As in PurchaseEventFactory, one of currency or items may still be null when passed
            // to the constructor; only both missing stops the build.
            if (eventData.getCurrency() == null && eventData.getItems() == null) {
                return null;
            }
            MIReservationEvent event = new MIReservationEvent(eventData.getCurrency(), eventData.getItems());
            if (eventData.getOrderID() != null) {
                event.setId(eventData.getOrderID());
            }
            if (eventData.getIsNewCustomer() != null) {
                event.setNewCustomer(eventData.getIsNewCustomer());
            }
            if (eventData.getInDate() != null) {
                event.setIn(eventData.getInDate());
            }
            if (eventData.getOutDate() != null) {
                event.setOut(eventData.getOutDate());
            }

            return event;
        }
    }
}
