package lanrozo.app.adapters

/** The platform carousel's adapter, under the name SocialPlatformsView uses. */
typealias SocialPlatformsAdapter = PlatformsAdapter
