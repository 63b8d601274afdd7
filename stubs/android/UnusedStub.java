package android;

/**
 * Stand-in for a class that the Unity engine's Android player ships in this package (Unity is a
 * host that is not rebuilt). FakeApplicationEntry only names it.
 */
public class UnusedStub {
}
