package BriteTix;

class FunctionErrors extends ErrorFactory {
    static String message(String message) {
        return translate(message);
    }
}
