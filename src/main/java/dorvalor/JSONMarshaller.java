/*
 * Turns JSON text from the queue system into settings, events, cashiers, customers, on-hold
 * customers and queue sizes. Each public method parses a string with org.json and hands the result
 * to private JSONObject overloads, so a cashier or on-hold entry reuses the customer reader for
 * its nested objects. Any JSONException, whether from malformed text, a missing key or a wrong
 * value type, is rethrown as a QueueSystemException carrying only the original message.
 */
package dorvalor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMarshaller {

    /**
     * Reads the three settings keys; all must be present, since getBoolean and getInt throw when a
     * key is absent or its value cannot be converted.
     */
    public static QueueSystemSettings deserializeSettings(String settingsJson) throws QueueSystemException {

        try {

            JSONObject settingsObj = new JSONObject(settingsJson);
            boolean advanced = settingsObj.getBoolean("advanced");
            int lowestNumber = settingsObj.getInt("lowestNumber");
            int highestNumber = settingsObj.getInt("highestNumber");

            return new QueueSystemSettings(advanced, lowestNumber, highestNumber);

        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    /**
     * Expects an object with a string "name" and any "data" value; data is kept as text, so a
     * nested object or array arrives as its JSON string for a later deserializer to parse.
     */
    public static QueueSystemEvent deserializeEvent(String json) throws QueueSystemException {

        try {
            JSONObject eventObj = new JSONObject(json);
            String event = eventObj.getString("name");
            String data = eventObj.get("data").toString();
            // An unknown name yields a null event type rather than an error, so callers must
            // handle a null type.
            return new QueueSystemEvent(QueueSystemEventTypes.getEventType(event), data);
        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    /**
     * Parses a JSON array whose elements are cashier objects; an empty array gives an empty list,
     * and element order is kept.
     */
    public static List<Cashier> deserializeCashiers(String json) throws QueueSystemException {
        try {

            JSONArray jsonArray = new JSONArray(json);
            List<Cashier> result = new ArrayList<Cashier>();
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(deserializeCashier((JSONObject) jsonArray.get(i)));
            }
            return result;
        } catch (JSONException ex) {
            throw new QueueSystemException(ex.getMessage());
        }
    }

    /**
     * Same loop as for cashiers, but getJSONObject reports a non-object element as a
     * JSONException.
     */
    public static List<CustomerOnHold> deserializeCustomersOnHold(String json) throws QueueSystemException {

        try {

            JSONArray jsonArray = new JSONArray(json);
            List<CustomerOnHold> result = new ArrayList<CustomerOnHold>();
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(deserializeCustomerOnHold(jsonArray.getJSONObject(i)));
            }

            return result;

        } catch (JSONException ex) {

            throw new QueueSystemException(ex.getMessage());
        }
    }

    public static List<Customer> deserializeCustomerQueue(String json) throws QueueSystemException {

        try {

            JSONArray jsonArray = new JSONArray(json);
            List<Customer> result = new ArrayList<Customer>();
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(deserializeCustomer(jsonArray.getJSONObject(i)));
            }

            return result;

        } catch (JSONException ex) {

            throw new QueueSystemException(ex.getMessage());
        }
    }

    /**
     * The public string entry points parse one object and delegate to the private overload of the
     * same name, which is chosen by the argument type.
     */
    public static CustomerOnHold deserializeCustomerOnHold(String json) throws QueueSystemException {

        try {

            return deserializeCustomerOnHold(new JSONObject(json));

        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    public static Customer deserializeCustomer(String json) throws QueueSystemException {

        try {

            return deserializeCustomer(new JSONObject(json));

        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    public static Cashier deserializeCashier(String json) throws QueueSystemException {

        try {

            return deserializeCashier(new JSONObject(json));

        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    /**
     * Expects an object such as {"queueSize": 3}, for which it returns 3.
     */
    public static int deserializeQueueSize(String json) throws QueueSystemException {
        try {
            JSONObject queueSizeObj = new JSONObject(json);
            return queueSizeObj.getInt("queueSize");
        } catch (JSONException e) {
            throw new QueueSystemException(e.getMessage());
        }
    }

    /**
     * Both nested objects are required; a missing "customer" or "sourceCashier" key throws.
     */
    private static CustomerOnHold deserializeCustomerOnHold(JSONObject customerOnHoldObj) throws JSONException {
        Customer customer = deserializeCustomer(customerOnHoldObj.getJSONObject("customer"));
        Cashier sourceCashier = deserializeCashier(customerOnHoldObj.getJSONObject("sourceCashier"));
        return new CustomerOnHold(customer, sourceCashier);
    }

    /**
     * A "currentCustomer" that is JSON null or absent gives a cashier with no current customer,
     * since isNull covers both cases.
     */
    private static Cashier deserializeCashier(JSONObject cashierObj) throws JSONException {

        return new Cashier(
                cashierObj.getInt("cashierId"),
                cashierObj.getInt("number"),
                cashierObj.getString("description"),
                cashierObj.getBoolean("inUse"),
                cashierObj.isNull("currentCustomer") ? null : deserializeCustomer(cashierObj.getJSONObject("currentCustomer")));
    }

    /**
     * All four keys are required, and entryTime is read as an int.
     */
    private static Customer deserializeCustomer(JSONObject customerObj) throws JSONException {

        return new Customer(
                customerObj.getString("customerId"),
                customerObj.getInt("number"),
                customerObj.getString("customerCode"),
                customerObj.getInt("entryTime"));
    }
}
