package o;

public abstract class onRelationshipValidationResult {
}
