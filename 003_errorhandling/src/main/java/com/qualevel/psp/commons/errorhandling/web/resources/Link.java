/*
 * Immutable pair of a relation name and an address, carried inside error results and described for
 * Swagger through its annotations. Both values are set once in the constructor and only read back
 * through the getters.
 */
package com.qualevel.psp.commons.errorhandling.web.resources;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A link written in an error result, with its relation and address.
 */
@ApiModel(description = "Link to a resource")
public class Link {

    @ApiModelProperty("The relation of the link")
    private final String rel;

    @ApiModelProperty("The address of the link")
    private final String href;

    /**
     * Neither argument is checked, so a null rel or href is kept as given.
     */
    public Link(final String rel, final String href) {
        this.rel = rel;
        this.href = href;
    }

    public String getRel() {
        return this.rel;
    }

    public String getHref() {
        return this.href;
    }
}
