package p;

/** Stand-in for the library type that AdReferenceHolder holds; it is not served here. */
public class f_2 {
}
