package o;

public interface ICustomTabsCallback$Stub$Proxy {
    onRelationshipValidationResult getActivityResultRegistry();
}
