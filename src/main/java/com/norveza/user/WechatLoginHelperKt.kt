package com.norveza.user
