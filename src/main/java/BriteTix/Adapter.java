package BriteTix;

/** The dates and times JsonRequestBuilder writes: DateTime under the name it calls. */
public class Adapter extends DateTime {
}
