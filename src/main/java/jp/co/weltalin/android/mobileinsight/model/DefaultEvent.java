/*
 * Event of type "default". Its payload is a nested DefaultEventParams map stored under
 * "default_event_params". Setters on that map skip null or invalid input instead of storing it.
 * Item lists and the custom map are created only when first needed.
 */
package jp.co.weltalin.android.mobileinsight.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator.ValidationRules.Checks;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.BooleanFlag;

public final class DefaultEvent extends BaseEvent {

  /**
   * Points at the same object stored under "default_event_params", so changes through getParams
   * show up in this event's map.
   */
  DefaultEventParams params;

  public DefaultEvent(int eventId, String event) {
    super("default", event);

    // Runs before default_event_id is set, so initParams' placeholder 0 is immediately replaced by
    // eventId.
    this.initParams();

    put("default_event_id", eventId);
    put("first", false);
  }

  private void initParams() {
    put("default_event_id", 0);

    this.params = loadParams();
  }

  /**
   * Reuses an existing params entry if one is present, otherwise creates and stores a new one.
   */
  private DefaultEventParams loadParams() {

    DefaultEventParams params = (DefaultEventParams) get("default_event_params");
    if (params == null) {
      params = new DefaultEventParams();
      put("default_event_params", params);
    }

    return params;
  }

  public static final class DefaultEventParams extends BaseParams {

    private CurrencyParams currency;

    private DefaultEventParams() {
    }

    public void setMethod(String method) {
      if (Checks.isNullString(method)) return;

      put("method", method);
    }

    public void setContentName(String contentName) {
      if (Checks.isNullString(contentName)) return;

      put("content_name", contentName);
    }

    public void setContentType(String contentType) {
      if (Checks.isNullString(contentType)) return;

      put("content_type", contentType);
    }

    /**
     * Writes the same "content_id" key as setContentIdText, so whichever of the two is called last
     * decides the stored type.
     */
    public void setContentId(int contentId) {
      put("content_id", contentId);
    }

    public void setContentIdText(String contentId) {
      if (Checks.isNullString(contentId)) return;

      put("content_id", contentId);
    }

    /**
     * The flag is stored in the form BooleanFlag.toValue produces, not as a Java boolean. setNc
     * and CurrencyParams do the same.
     */
    public void setSuccess(boolean success) {
      put("success", new BooleanFlag(success).toValue());
    }

    /**
     * Goes into the params map, separate from the event name stored on the outer event.
     */
    public void setEvent(String event) {
      if (Checks.isNullString(event)) return;

      put("event", event);
    }

    /**
     * Values go into the nested "custom" map. A repeated key replaces the earlier value, whether
     * it was a string or a list.
     */
    public void addCustom(String key, String value) {
      if (key == null || value == null) return;

      getCustom().put(key, value);
    }

    public void addCustomList(String key, List<String> value) {
      if (key == null || value == null) return;

      getCustom().put(key, value);
    }

    public void setNc(boolean nc) {
      put("nc", new BooleanFlag(nc).toValue());
    }

    /**
     * The two currency entries are copied flat into the params map and are also kept as an object
     * for getCurrency. For example, a currency named "JPY" stores "currency" = "JPY" next to
     * "is_soft_currency".
     */
    public void setCurrency(MICurrency currency) {
      if (Checks.isCurrencyInvalid(currency)) return;

      this.currency = new CurrencyParams(currency.getName(), currency.isSoftCurrency());
      putAll(this.currency);
    }

    public CurrencyParams getCurrency() {
      return this.currency;
    }

    public void setIn(String in) {
      if (Checks.isNullString(in)) return;

      put("in", in);
    }

    public void setOut(String out) {
      if (Checks.isNullString(out)) return;

      put("out", out);
    }

    /**
     * An item with a null id is stored with only price and quantity, with no "id" key at all.
     */
    public void addItem(MIEventItems item) {
      if (Checks.isNullItem(item)) return;

      ItemList items = this.getItems();

      if (item.getId() != null) {
        items.add(new Item(item.getId(), item.getPrice(), item.getQuantity()));
      } else {
        items.add(new Item(item.getPrice(), item.getQuantity()));
      }
    }

    /**
     * Each element still goes through addItem, so invalid single items are skipped one by one.
     */
    public void addItems(List<MIEventItems> items) {
      if (Checks.isItemsEmpty(items)) return;

      for (MIEventItems item: items) {
        this.addItem(item);
      }
    }

    public void setId(String id) {
      if (Checks.isNullString(id)) return;

      put("id", id);
    }

    public void setQuery(String query) {
      if (Checks.isNullString(query)) return;

      put("query", query);
    }

    public void setRate(int rate) {
      put("rate", rate);
    }

    public void setStatus(String status) {
      if (Checks.isNullString(status)) return;

      put("status", status);
    }

    public void setUiLevel(int uiLevel) {
      put("ui_level", uiLevel);
    }

    public void setUiAchievement(int uiAchievement) {
      put("ui_achievement", uiAchievement);
    }

    public void setDeeplinkUri(String uri) {
      if (Checks.isNullString(uri)) return;
      put("deeplink_uri", uri);
    }

    public void setKey1(String key1) {
      if (Checks.isNullString(key1)) return;

      put("key1", key1);
    }

    public void setKey2(String key2) {
      if (Checks.isNullString(key2)) return;

      put("key2", key2);
    }

    public void setKey3(String key3) {
      if (Checks.isNullString(key3)) return;

      put("key3", key3);
    }

    public void setKey4(String key4) {
      if (Checks.isNullString(key4)) return;

      put("key4", key4);
    }

    /**
     * Creates the list on the first addItem, so "items" is absent until an item is added.
     */
    private ItemList getItems() {
      ItemList items = (ItemList) get("items");
      if (items == null) {
        items = new ItemList();
        put("items", items);
      }
      return items;
    }

    private CustomParams getCustom() {
      CustomParams custom = (CustomParams) get("custom");
      if (custom == null) {
        custom = new CustomParams();
        put("custom", custom);
      }
      return custom;
    }

    public static class CurrencyParams extends HashMap<String, Object> {

      private CurrencyParams(String name, boolean isSoftCurrency) {
        put("currency", name);
        put("is_soft_currency", new BooleanFlag(isSoftCurrency).toValue());
      }
    }

    public static class ItemList extends ArrayList<Item> {
      private ItemList() {
      }
    }

    public static class CustomParams extends HashMap<String, Object> {
      private CustomParams() {
      }
    }

    public static class Item extends HashMap<String, Object> {
      private Item(String id, double price, int num) {
        put("id", id);
        put("price", price);
        put("quantity", num);
      }

      private Item(double price, int num) {
        put("price", price);
        put("quantity", num);
      }
    }
  }

  public DefaultEventParams getParams() {
    return this.params;
  }

  public int getDefaultEventId() {
    // The cast and unboxing are sound because the constructor always sets this key to an int.
    return (Integer) get("default_event_id");
  }
}
