package BriteTix;

class UserIdDefaults extends SignatureDefaults {
}
