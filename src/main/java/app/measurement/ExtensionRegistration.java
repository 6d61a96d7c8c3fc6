/*
 * Provides an extension registration hook that adds nothing to the registry it receives.
 */
package app.measurement;

import com.google.protobuf.ExtensionRegistryLite;

public final class ExtensionRegistration {

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  private ExtensionRegistration() {}
}
