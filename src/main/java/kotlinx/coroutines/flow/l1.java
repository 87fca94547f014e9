package kotlinx.coroutines.flow;

/**
 * Adds no members of its own beyond implementing c_2.
 */
public final class l1 implements c_2 {
}
