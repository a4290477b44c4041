package BriteTix;

class Runtime3 extends ValueConverter {
}
