// Stand-in for Simple-YAML's org.simpleyaml.exceptions.InvalidConfigurationException:
// thrown by YamlFile.load() when the file is not valid YAML or its top level is not a map.
package org.simpleyaml.exceptions;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
